/*
 * Forwards a click on the view it is set on to NumberSetForm.close, passing the form given at
 * construction.
 */
package app.core.shared.base.sanjiao;

import android.view.View;

import com.example.mls.mdspaipan.sanjiao.NumberSetForm;

public class BackClickListener implements View.OnClickListener {

    private final NumberSetForm form;

    public BackClickListener(NumberSetForm form) {
        this.form = form;
    }

    @Override
    public void onClick(View view) {
        NumberSetForm.close(form);
    }
}
