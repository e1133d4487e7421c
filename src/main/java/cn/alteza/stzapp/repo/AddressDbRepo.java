/*
 * Looks up address records in a SQLite database that ships as an app asset. The private
 * constructor, reached once through getInstance, copies the asset into the app's files directory
 * if no copy exists yet and then opens it, so every later query runs against that local file.
 * getNameByCode returns a single name. loadChildren reads all rows under a head value and passes
 * them to the listener, so setListener must be called first.
 */
package cn.alteza.stzapp.repo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.alteza.stzapp.entity.AddressNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AddressDbRepo {
    private static AddressDbRepo instance;
    private String dbPath = null;
    private SQLiteDatabase database = null;
    private OnNodesLoadedListener listener = null;

    private AddressDbRepo(){

    }

    /*
     * 何否DB文件已经复制到本地
     * */
    private void copyDbFromAssets(Context context){
        // Copies only when the file is absent, so an existing local copy is kept even if the asset
        // changes; the asset is streamed in 1024-byte chunks.
        File file = new File(dbPath);
        if (!file.exists()) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = context.getAssets().open("address_node.db");
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {

                    fos.write(buffer, 0, len);

                }
                fos.flush();

            } catch (Exception e) {

                e.printStackTrace();
                // A partial copy is removed so that the next run copies again.
                file.delete();

            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The context is used only by the first call, which builds the instance; later calls return
     * that instance and ignore their argument.
     */
    public static AddressDbRepo getInstance(Context context) {

        synchronized (AddressDbRepo.class) {
            if (instance == null) {
                instance = new AddressDbRepo(context);
            }
            return instance;
        }
    }

    /*
     * 打开DB
     * */
    private SQLiteDatabase openDatabase(){

        SQLiteDatabase ret =  SQLiteDatabase.openOrCreateDatabase(
                dbPath,
                null
        );

        return ret;
    }

    /*
     * code返回名字
     * */
    @SuppressLint("Range")
    private String queryNameByCode(String code) {
        if (code == null) {
            return null;
        }
        // Column 1 of the first matching row is taken as the name; further matches are ignored,
        // and null means no row matched.
        Cursor cursor = database.rawQuery("select * from address_node where code = ?", new String[]{code});
        while (cursor.moveToNext()) {
            int nameIndex = 1;
            String name = cursor.getString(nameIndex);
            cursor.close();
            return name;
        }
        cursor.close();
        return null;
    }

    /*
     * parent code下所有children
     * */
    @SuppressLint("Range")
    private ArrayList<AddressNode> queryNodesByHead(String head) {

        ArrayList<AddressNode> ret = new ArrayList<>();
        if (head == null) {
            return ret;
        }

        // Each row's first three columns go to AddressNode in table order, so the result depends
        // on the column layout of address_node; a null head or no match gives an empty list.
        Cursor cursor = database.rawQuery("select * from address_node where head = ? order by code asc", new String[]{head});
        while (cursor.moveToNext()) {
            AddressNode node = new AddressNode(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2)
            );
            ret.add(node);
        }

        cursor.close();
        return ret;
    }

    public String getNameByCode(String code){
        return queryNameByCode(code);
    }

    public void loadChildren(String head){

        // Runs on the caller's thread and hands the list to the listener before returning.
        ArrayList<AddressNode> nodes = queryNodesByHead( head );
        listener.onNodesLoaded(nodes);
    }

    public interface OnNodesLoadedListener{
        public void onNodesLoaded(ArrayList<AddressNode> nodes);
    }

    public void setListener(OnNodesLoadedListener l){
        listener = l;
    }

    private AddressDbRepo(Context context){
        // Order matters: dbPath must be set before the copy, and the copy must run before
        // openDatabase, because openOrCreateDatabase would otherwise create an empty file at that
        // path and the copy would then be skipped.
        dbPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/address_node.db";
        copyDbFromAssets(context);
        database = openDatabase();
    }
}
