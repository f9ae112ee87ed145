/*
 * Forwards a click on the view it is set on to NumberSetForm.resetToDefault for the form given at
 * construction.
 */
package app.core.shared.base.sanjiao;

import android.view.View;

import com.example.mls.mdspaipan.sanjiao.NumberSetForm;

public class DefaultClickListener implements View.OnClickListener {

    private final NumberSetForm form;

    public DefaultClickListener(NumberSetForm form) {
        this.form = form;
    }

    @Override
    public void onClick(View view) {
        NumberSetForm.resetToDefault(form);
    }
}
