/*
 * Sells six consumable coin boxes through an in-app billing helper. The constructor starts
 * asynchronous setup, and the setup callback queries inventory so the SKU details can be logged.
 * purchaseBox launches a purchase flow whose result reaches purchaseFinishedListener once the
 * activity result is passed to handleActivityResult. A recognised box is then consumed and
 * credited to the launcher. dispose releases the helper and nulls it, and the callbacks that use
 * the helper return early when it is null.
 */
package com.valrono.spinner.billing;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.valrono.spinner.AndroidLauncher;
import com.valrono.spinner.contract.BillingInteraface;
import com.valrono.spinner.util.IabHelper;
import com.valrono.spinner.util.IabResult;
import com.valrono.spinner.util.Inventory;
import com.valrono.spinner.util.Purchase;
import com.valrono.spinner.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements BillingInteraface {

    private static final String TAG= BillingManager.class.getSimpleName();
    String publicKey= "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    IabHelper billingHelper;
    AndroidLauncher launcher;
    private Context appContext;
    /**
     * Created in the constructor before setup starts, so it already exists when the setup callback
     * starts the inventory query.
     */
    IabHelper.QueryInventoryFinishedListener inventoryListener;

    public BillingManager(Context context, AndroidLauncher launcher) {

        // The application context is kept rather than the passed one, so the helper and the toasts
        // hold no reference to an activity.
        appContext= context.getApplicationContext();
        this.launcher=launcher;
        inventoryListener= new MyInventoryFinishedListener();
        billingHelper= new IabHelper(appContext,publicKey);
        // Setup completes asynchronously and reports to BillingSetupFinishedListener.
        billingHelper.startSetup(new BillingSetupFinishedListener());
        billingHelper.enableDebugLogging(true);

    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Object data) {

        // After dispose the helper is null, so every result is reported as not handled.
        if(billingHelper==null)
            return false;

        // data is cast to Intent, so anything else throws ClassCastException. It returns true only
        // when the helper claims the result, leaving other request codes to the caller.
        if(billingHelper.handleActivityResult(requestCode,resultCode,(Intent)data)){
            Log.d(TAG,"onActivityResult handled by IABUtil.");
            return true;
        }

        return false;
    }

    /**
     * Receives the outcome of a flow started by purchaseBox. For example, SKU
     * "spinnercoins_baule3" starts consuming the purchase and then calls
     * launcher.purchaseStoreItem(3) straight away, so the credit does not wait for
     * ConsumeFinishedListener's result.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener= new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            Log.d(TAG,"Purchase finished: "+result+", purchase: "+purchase);

            if(billingHelper==null)
                return;

            // Failures are only logged: nothing is consumed or credited.
            if(result.isFailure()){
                Log.d(TAG,"onIabPurchaseFinished: purchase resulted in failure");
                return;
            }

            Log.d(TAG,"Purchase successful.");
            switch (purchase.getSku()){

                case "spinnercoins_baule1":
                    billingHelper.consumeAsync(purchase,new ConsumeFinishedListener());
                    launcher.purchaseStoreItem(1);
                    break;
                case "spinnercoins_baule2":
                    billingHelper.consumeAsync(purchase,new ConsumeFinishedListener());
                    launcher.purchaseStoreItem(2);
                    break;
                case "spinnercoins_baule3":
                    billingHelper.consumeAsync(purchase,new ConsumeFinishedListener());
                    launcher.purchaseStoreItem(3);
                    break;
                case "spinnercoins_baule4":
                    billingHelper.consumeAsync(purchase,new ConsumeFinishedListener());
                    launcher.purchaseStoreItem(4);
                    break;
                case "spinnercoins_baule5":
                    billingHelper.consumeAsync(purchase,new ConsumeFinishedListener());
                    launcher.purchaseStoreItem(5);
                    break;
                case "spinnercoins_baule6":
                    billingHelper.consumeAsync(purchase,new ConsumeFinishedListener());
                    launcher.purchaseStoreItem(6);
                    break;
                // An unknown SKU is neither consumed nor credited.
                default:Log.d(TAG,"unexpected product sku"); break;
            }

        }
    };

    @Override
    public void purchaseBox(int box) {

        if(billingHelper==null);
        try{
            // 10001 is the request code for the launched flow and comes back to
            // handleActivityResult. Any exception from launching is caught and only logged, so the
            // caller gets no signal that the purchase did not start.
            billingHelper.launchPurchaseFlow(launcher,skuForBox(box),10001,purchaseFinishedListener,"");
        }catch(Exception e){
            Log.e(TAG,"purchaseBox: ",e);
        }


    }

    @Override
    public void dispose() {
        // The guard makes repeated dispose calls harmless. Setting the field to null is what the
        // callbacks' null checks detect.
        if(billingHelper!=null){
            billingHelper.dispose();
            billingHelper=null;
        }

    }

    private class MyInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener{

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // Details are logged only on success, and boxes missing from the inventory are
            // skipped.
            if(result.isSuccess()){
                for(int i=0;i<6;++i){
                    SkuDetails details= inventory.getSkuDetails(skuForBox(i));
                    if(details!=null){
                        logSkuDetails(details);
                    }
                }
            }

        }
    }

    private class BillingSetupFinishedListener implements IabHelper.OnIabSetupFinishedListener{
        @Override
        public void onIabSetupFinished(IabResult result) {

            // Ignores a setup completion that arrives after dispose.
            if(billingHelper==null)
                return;

            Log.d(TAG,"Setup successful. Querying inventory.");

            try{

                List<String> skus = new ArrayList<>();
                for(int i=0;i<6;++i)
                    skus.add(skuForBox(i));
                // The query runs asynchronously and reports to inventoryListener. Exceptions from
                // starting it are caught and logged.
                billingHelper.queryInventoryAsync(true,skus,inventoryListener);

           }catch (Exception e){
                Log.e(TAG,"onIabSetupFinished: ",e);
            }


        }
    }

    /**
     * Runs at the end of a consume started by purchaseFinishedListener. On success, every known
     * box SKU shows the same "coins!" toast, while a failure only logs the result message. No
     * coins are credited here, because that already happened when the consume was requested.
     */
    private class ConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener{
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            Log.d(TAG,"Consumption finished. Purchase: "+purchase+", result: "+result);

            if(billingHelper==null)
                return;

            if(result.isSuccess()){

                switch (purchase.getSku()){

                    case "spinnercoins_baule1":
                        Toast.makeText(appContext,"coins!",Toast.LENGTH_LONG).show();
                        break;
                    case "spinnercoins_baule2":
                        Toast.makeText(appContext,"coins!",Toast.LENGTH_LONG).show();

                        break;
                    case "spinnercoins_baule3":
                        Toast.makeText(appContext,"coins!",Toast.LENGTH_LONG).show();

                        break;
                    case "spinnercoins_baule4":
                        Toast.makeText(appContext,"coins!",Toast.LENGTH_LONG).show();

                        break;
                    case "spinnercoins_baule5":
                        Toast.makeText(appContext,"coins!",Toast.LENGTH_LONG).show();

                        break;
                    case "spinnercoins_baule6":
                        Toast.makeText(appContext,"coins!",Toast.LENGTH_LONG).show();

                        break;
                    default:Log.d(TAG,"unexpected product sku"); break;
                }

            }
            else{

                Log.d(TAG,"onConsumeFinished: the product was not consumed successfuly -> error");
                Log.d(TAG,"onConsumeFinished: "+result.getMessage());
            }
            Log.d(TAG,"End consumption flow.");

        }
    }

    /**
     * Writes each field of one SKU detail record to the debug log, one line per field.
     */
    private void logSkuDetails(SkuDetails details){

        Log.d(TAG,"Type: "+details.getType());
        Log.d(TAG,"Title: "+details.getTitle());
        Log.d(TAG,"Sku: "+details.getSku());
        Log.d(TAG,"Price: "+details.getPrice());
        Log.d(TAG,"Description: "+details.getDescription());
        Log.d(TAG,"<unnamed>: ");

    }

    private String skuForBox(int box){
        // Appends the number to the prefix: box 4 gives "spinnercoins_baule4", the form matched by
        // the listeners' case labels.
        return "spinnercoins_baule"+box;
    }



}
