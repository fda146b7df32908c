/*
 * Inquiry dialog: the user types a message into a text field, and the send button hands it to an
 * email app as an ACTION_SEND intent with a fixed recipient and a subject taken from a string
 * resource. The exit button dismisses the dialog. Both the title and the text field use fonts
 * loaded from the application's font directory path.
 */
package com.dorvatix.platform.drinkingwar.dialog;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatix.platform.drinkingwar.R;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;

public class ContactUsDialogFragment extends DialogFragment implements View.OnClickListener{

    private ImageView btn_exit, btn_send;
    private DrinkingWarApplication mDrinkApp;
    private Typeface font_lottedream, font_lottedream_bold;

    private TextView txt_contact;
    private EditText txt_content;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.contact_us_dialog_layout, container, false);

        mDrinkApp = (DrinkingWarApplication)getActivity().getApplication();
        // The font path from the application is joined directly to the file name, so it must end
        // with a separator.
        font_lottedream = Typeface.createFromFile(mDrinkApp.getFontPath()+"lottemartdream_medium.ttf");
        font_lottedream_bold = Typeface.createFromFile(mDrinkApp.getFontPath()+"lottemartdream_bold.ttf");

        btn_exit = (ImageView)view.findViewById(R.id.btn_exit);
        btn_send = (ImageView)view.findViewById(R.id.btn_send);
        txt_contact = (TextView)view.findViewById(R.id.txt_contact);
        txt_content = (EditText)view.findViewById(R.id.txt_content);

        txt_contact.setTypeface(font_lottedream_bold);
        txt_content.setTypeface(font_lottedream);

        btn_exit.setOnClickListener(this);
        btn_send.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_send:
                // The text is sent exactly as typed, with no check; an empty field produces an
                // email with an empty body.
                String content = txt_content.getText().toString();
                Intent email = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the share chooser to apps that handle email
                // messages.
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, new String[] {"inquiry@mail.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.game_inquiry));
                email.putExtra(Intent.EXTRA_TEXT, content);
                startActivity(email);

                // Sending does not dismiss the dialog, so it stays open after the email app is
                // launched.
                break;
            case R.id.btn_exit:
                dismiss();
                break;
        }
    }
}
