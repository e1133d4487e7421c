/*
 * Bottom-anchored dialog with two linked wheels: provinces, and the cities of the selected
 * province, both filled from AddressDbRepo. One repo listener receives every loaded list, and the
 * shared level field decides which wheel it fills: 0 means provinces and 1 means cities. create
 * sets the layout, window, buttons and wheels before the first loads, and each province selection
 * sets level to 1 and reloads the city wheel. OK reports the selected province and city to the
 * listener, then closes.
 */
package cn.alteza.stzapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.alteza.stzapp.R;
import cn.alteza.stzapp.entity.AddressNode;
import cn.alteza.stzapp.repo.AddressDbRepo;

import com.zyyoona7.wheel.WheelView;

import java.util.ArrayList;

public class AddressPickerDialog extends Dialog {

    private static String TAG = "AddressPickerView";

    /**
     * Backing lists kept the same as the wheel data, because selection listeners index them by
     * wheel position.
     */
    private ArrayList<AddressNode> provinces = new ArrayList<AddressNode>();
    private ArrayList<AddressNode> cities = new ArrayList<AddressNode>();
    private WheelView<AddressNode> provinceWheel;
    private WheelView<AddressNode> cityWheel;

    private AddressDbRepo addressRepo = null;
    /**
     * Read when onNodesLoaded runs, not when loadChildren was called; the switch acts on levels 0
     * and 1 only.
     */
    private int level = 0;
    private boolean fromUser;

    private OnAddressSelectedListener listener = null;

    private Button cancelButton = null;
    private Button okButton = null;

    private Context context;

    protected AddressPickerDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    private void bindButtons() {
        cancelButton = findViewById(R.id.address_picker_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        okButton = findViewById(R.id.address_picker_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, OK does nothing and the dialog stays open.
                if(listener != null) {
                    AddressNode provinceNode = provinceWheel.getItemData(provinceWheel.getSelectedItemPosition());
                    AddressNode cityNode = cityWheel.getItemData(cityWheel.getSelectedItemPosition());
                    listener.onAddressSelected(provinceNode, cityNode);
                    cancel();
                }
            }
        });
    }

    private void loadAddresses() {
        addressRepo.setListener(new AddressDbRepo.OnNodesLoadedListener() {
            @Override
            public void onNodesLoaded(ArrayList<AddressNode> nodes) {
                Log.e(TAG, String.valueOf(nodes == null ? null : nodes.size()));
                switch (level) {
                    case 0:
                        // A null or empty result leaves both the wheel and its backing list
                        // unchanged.
                        if(nodes != null && nodes.size() != 0) {
                            provinces = nodes;
                            provinceWheel.setData(nodes);
                            provinceWheel.setSelectedItemPosition(0);
                        }
                        break;
                    case 1:
                        if(nodes != null && nodes.size() != 0) {
                            cities = nodes;
                            cityWheel.setData(nodes);
                            cityWheel.setSelectedItemPosition(0);
                        }
                        break;
                }
            }
        });
        //初始化加载省级code，以及第一个省对应的市列表
        //86是china的code
        addressRepo.loadChildren("86");
        // Set between the two loads so the province list is handled as level 0 and the city list
        // as level 1.
        level = 1;
        //110000是北京的code
        addressRepo.loadChildren("110000");
    }

    /**
     * Pins the dialog to the bottom at full screen width, using the PickerAnim style for show and
     * hide.
     */
    private void configureWindow() {
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lps = window.getAttributes();
        lps.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lps);
        window.setWindowAnimations(R.style.PickerAnim);
    }

    private void initWheels() {
        provinceWheel = findViewById(R.id.picker_province);
        cityWheel = findViewById(R.id.picker_city);
        provinceWheel.setTextSize(24, true);
        cityWheel.setTextSize(24, true);
        provinceWheel.setSelectedItemTextColor(context.getResources().getColor(R.color.themeBlue));
        cityWheel.setSelectedItemTextColor(context.getResources().getColor(R.color.themeBlue));
        provinceWheel.setOnItemSelectedListener(new WheelView.OnItemSelectedListener<AddressNode>() {
            @Override
            public void onItemSelected(WheelView<AddressNode> view, AddressNode node, int position) {
                fromUser = true;
                level = 1;
                //通过省级的code加载对应的市级列表
                addressRepo.loadChildren(provinces.get(position).getCode());
            }
        });
        cityWheel.setOnItemSelectedListener(new WheelView.OnItemSelectedListener<AddressNode>() {
            @Override
            public void onItemSelected(WheelView<AddressNode> view, AddressNode node, int position) {
                fromUser = true;
                // Level 2 has no case in the load listener, so the lists loaded for a selected
                // city fill no wheel.
                level = 2;
                //通过市级的code加载对应的县级列表
                addressRepo.loadChildren(cities.get(position).getCode());
            }
        });
    }

    /**
     * Order matters: the content view must be set before any findViewById, and the wheels and repo
     * must exist before loadAddresses, whose listener writes to them.
     */
    @Override
    public void create() {
        super.create();
        setContentView(R.layout.stz_adk_address_picker_layout);
        addressRepo = AddressDbRepo.getInstance(context);
        configureWindow();
        bindButtons();
        initWheels();
        loadAddresses();
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnAddressSelectedListener {
        public void onAddressSelected(AddressNode provinceNode, AddressNode cityNode);
    }
}
