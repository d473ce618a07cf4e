/*
 * Handles a return intent that carries a data URI: only when the application has a payment
 * listener registered does it pass the URI to SoftPosController.completeOperationViva and close
 * itself.
 */
package it.obvedor.wycash.activities;

import android.app.Activity;

import it.obvedor.wycash.controllers.SoftPosController;

public class CompletePaymentActivity extends Activity {
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if(getIntent() != null && getIntent().getData() != null) {
            if(((WycashApplication)getApplication()).getPagamentoListner() != null){
                SoftPosController.completeOperationViva(getIntent().getData(), (WycashApplication) getApplication());
                finish();
            }
        }
    }
}
