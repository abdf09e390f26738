/*
 * Keeps a locally stored product catalogue in step with a server listing, and answers product and
 * basket queries from it. One shared instance wraps a DAO for basket products that it takes from
 * the database helper's session. processProducts merges a JSON response into that table: it
 * updates stored products whose server copy is newer and inserts products not stored yet, in one
 * transaction. A product is in the basket when its quantity is above zero. The selected product is
 * held only in memory on the shared instance.
 */
package com.norlavia.pgshoponthego.managers;

import PnG.BasketProduct;
import PnG.BasketProductDao;
import PnG.DaoSession;

import android.content.Context;
import android.util.Log;

import com.norlavia.pgshoponthego.PGShopOnTheGo;
import com.norlavia.pgshoponthego.helpers.DataBaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
    /**
     * Created on the first getInstance call and shared by every later caller.
     */
    private static DataManager mInstance;
    /**
     * Only the context from the first getInstance call is kept; later contexts are just logged.
     */
    private static Context mContext;

    private DaoSession daoSession;
    private BasketProductDao basketProductDao;

    /**
     * Held only in memory, so it is lost when the process ends; it is null when no product matched
     * the last QR lookup.
     */
    private BasketProduct selectedProduct;

    private DataManager(Context context) {
        DataBaseHelper databaseHelper = DataBaseHelper.getInstance(context);
        daoSession = databaseHelper.getDaoSession();
        basketProductDao = daoSession.getBasketProductDao();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance and one DAO session.
     */
    public static synchronized DataManager getInstance(Context context) {
        if (mInstance == null) {
            Log.d("DataManager", "Context: " + context);
            mInstance = new DataManager(context);
            mContext = context;
        } else {
            Log.d("DataManager", "CContext: " + context + " MContext:" + mContext);
        }
        return mInstance;
    }

    public List<BasketProduct> getAllProducts(){
        return basketProductDao.queryBuilder().list();
    }
    /**
     * Expects an "items" array whose objects carry pid, lastUpdateTime, name, imageUrl,
     * description, qrCode, initialPrice and salesPrice. Server products without a local row are
     * inserted. Local products not in the response are left untouched.
     */
    public void processProducts(JSONObject response) {
        try {
            List<JSONObject> serverDataArr = new ArrayList<>();
            List<Long> serverIds = new ArrayList<>();
            JSONArray data = response.getJSONArray("items");

            for (int i=0;i<data.length();i++){
                serverDataArr.add(data.getJSONObject(i));
            }

            // Sorting by pid makes the server list line up with the local rows, which the query
            // below returns in ascending id order.
            Collections.sort(serverDataArr, new JSONComparatorOnPid());

            for (int i=0;i<serverDataArr.size();i++){
                serverIds.add(serverDataArr.get(i).getLong("pid"));
            }

            // Loads only the local rows whose id appears in the response, so the matching walk
            // below never meets a local id that the server omitted.
            List<BasketProduct> localDataArr = basketProductDao.queryBuilder().where(BasketProductDao.Properties.Id.in(serverIds)).orderAsc(BasketProductDao.Properties.Id).list();




            // walk both id-sorted lists from the end, matching local products to server entries
            int serverRemaining = serverIds.size()-1;
            int i=0;
            for(i = localDataArr.size()-1; i>=0; i--){
                // Scans down to the server entry with the same id. For example, with server pids
                // sorted as [1,3,5] and local ids [1,5], id 5 matches index 2. Id 1 then moves the
                // index from 2 past 3 down to 0.
                while(serverRemaining>=0 && !serverIds.get(serverRemaining).equals(localDataArr.get(i).getId())){
                    serverRemaining--;
                }
                // Stops pairing if no server entry is left to match the current local row.
                if (serverRemaining<0)break;

                // Local fields are overwritten only when the server timestamp is strictly newer;
                // equal timestamps leave the row as it is.
                if(localDataArr.get(i).getLastUpdateTime() < serverDataArr.get(serverRemaining).getLong("lastUpdateTime")){
                    //update
                    localDataArr.get(i).setName(serverDataArr.get(serverRemaining).getString("name"));
                    localDataArr.get(i).setImageUrl(serverDataArr.get(serverRemaining).getString("imageUrl"));
                    localDataArr.get(i).setDescription(serverDataArr.get(serverRemaining).getString("description"));
                    localDataArr.get(i).setQrCode(serverDataArr.get(serverRemaining).getString("qrCode"));
                    localDataArr.get(i).setInitialPrice(serverDataArr.get(serverRemaining).getInt("initialPrice"));
                    localDataArr.get(i).setSalesPrice(serverDataArr.get(serverRemaining).getInt("salesPrice"));
                    localDataArr.get(i).setLastUpdateTime(serverDataArr.get(serverRemaining).getLong("lastUpdateTime"));
                }

                // Removing the matched entry leaves only unmatched server products in the list.
                // Because the walk moves downward, indices below serverRemaining still line up
                // between serverIds and serverDataArr.
                serverDataArr.remove(serverRemaining);
            }
            serverRemaining--;

            //remaining serverDataArr must be added
            for(i = serverDataArr.size()-1;i>=0;i--){
                // Builds a new row from the server fields, passing 0 as the second constructor
                // argument.
                BasketProduct tmpB = new BasketProduct(serverDataArr.get(i).getLong("pid"),0,serverDataArr.get(i).getLong("lastUpdateTime"),serverDataArr.get(i).getString("qrCode"),serverDataArr.get(i).getString("name"),serverDataArr.get(i).getString("imageUrl"),serverDataArr.get(i).getString("description"),serverDataArr.get(i).getInt("initialPrice"),serverDataArr.get(i).getInt("salesPrice"));
                localDataArr.add(tmpB);
            }

            // Writes updated, unchanged-matched and new rows in one transaction; insert-or-replace
            // keys on the id.
            basketProductDao.insertOrReplaceInTx(localDataArr);


            // optBoolean gives false when "isLive" is absent or not a boolean.
            boolean isLive = response.optBoolean("isLive");
            PGShopOnTheGo.setIsLive(isLive);


        } catch (JSONException e) {
            // A JSON error before the transactional write means no product changes are saved and
            // isLive is not updated.
            Log.e("DataManager","Error updating Products: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }


    /**
     * Orders by ascending integer pid. An object without a readable pid compares as equal to
     * anything.
     */
    class JSONComparatorOnPid implements Comparator<JSONObject> {
        @Override
        public int compare(JSONObject left, JSONObject right) {
            int res = 0;
            try {
                if (left.getInt("pid")>right.getInt("pid"))res=1;
                else if (left.getInt("pid")<right.getInt("pid"))res=-1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return res;
        }
    }

    /**
     * Returns the first row whose QR code equals the given string, or null when none matches.
     */
    public BasketProduct getProductForQrcode(String resultProductCode) {
        List<BasketProduct> products = basketProductDao.queryBuilder().where(BasketProductDao.Properties.QrCode.eq(resultProductCode)).list();

        if (products!= null && products.size()>0)
            return products.get(0);

        return null;
    }

    public void setSelectedProductByQrCode( String resultProductCode) {
        BasketProduct product = getProductForQrcode(resultProductCode);
        setSelectedProduct(product);
    }

    public BasketProduct getSelectedProduct() {
        return selectedProduct;
    }

    public void setSelectedProduct(BasketProduct product) {
        this.selectedProduct = product;
    }

    public void updateProductQuant(BasketProduct product) {
        basketProductDao.update(product);
    }

    /**
     * Basket contents are exactly the rows with quantity greater than zero.
     */
    public List<BasketProduct> getBasketProducts() {
        return basketProductDao.queryBuilder().where(BasketProductDao.Properties.Quantity.gt(0)).list();
    }

    /**
     * Sets each basket row's quantity to 0 and saves them in one transaction, so getBasketProducts
     * then returns an empty list.
     */
    public void clearAllBasketProducts() {
        List<BasketProduct> products = getBasketProducts();
        for (int i= 0;i<products.size();i++){
            products.get(i).setQuantity(0);
        }
        basketProductDao.updateInTx(products);
    }
}
