package com.renlelio.mkey.sof.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config2.PinConstants;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
// Common frame of the SDK's PIN screens: a title, PIN fields and a confirm button, laid out in code.
public abstract class PinActivityBase extends Activity {
    public LinearLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(this);
        title.setText(PinConstants.labelText);
        root.addView(title);
    }

    public EditText addField(String hint, boolean secret) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(secret ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_CLASS_PHONE);
        root.addView(field);
        return field;
    }

    public Button addButton(String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        root.addView(button);
        return button;
    }
}
