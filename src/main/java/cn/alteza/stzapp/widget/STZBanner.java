/*
 * Wraps a third-party auto-scrolling Banner that shows BannerData images loaded with Glide, and
 * reports taps with the tapped item. setBannerData stores the response and starts the banner; the
 * click listener later indexes that same stored list by position, so both must refer to the same
 * data.
 */
package cn.alteza.stzapp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import cn.alteza.stzapp.R;
import cn.alteza.stzapp.entity.BannerData;
import cn.alteza.stzapp.entity.BannerResponse;

import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

public class STZBanner extends RelativeLayout {

    private Context context = null;
    private Banner banner = null;
    private BannerResponse bannerResponse = null;
    private OnPageItemClickListener itemClickListener = null;

    public STZBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBanner(context);
    }

    private void initBanner(Context context) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.stz_adk_banner_layout, null);
        banner = view.findViewById(R.id.banner2x);
        LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        banner.setLayoutParams(lps);
        banner.setImageLoader(new BannerImageLoader());
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Taps that arrive before any data has been set, or with no listener, are ignored.
                if(itemClickListener != null && bannerResponse != null) {
                    BannerData data = bannerResponse.getBannerList().get(position);
                    itemClickListener.onItemClick(position, data);
                }
            }
        });
        this.addView(banner);
    }

    public void setBannerData(BannerResponse bannerResponse) {
        // Null or empty data is ignored and leaves any earlier data and listener mapping in place.
        if(bannerResponse == null) return;
        if(bannerResponse.getBannerList().size() == 0) return;
        this.bannerResponse = bannerResponse;
        //set data
        banner.setImages(bannerResponse.getBannerList());
        //start loop
        banner.start();
    }

    /**
     * Each data object is an element of the list passed to setImages, so the cast to BannerData
     * holds; the image URL comes from its nested data and is loaded as a bitmap.
     */
    public class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object data, ImageView imageView) {
            if(data != null) {
                BannerData bannerData = (BannerData) data;
                RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap();
                builder.load(bannerData.getData().getUrl());
                builder.into(imageView);
            }
        }
    }

    public void setOnPageItemClickListener(OnPageItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnPageItemClickListener {
        public void onItemClick(int position, BannerData bannerData);
    }
}
