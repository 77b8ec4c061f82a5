package com.fenrolia.cakeanniversary;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrolia.anniversarycakephotoframes.R;
import com.fenrolia.cakeanniversary.text.TextStickerView;

/**
 * The text panel of the editors: a text field, colour choices for the text and its background,
 * a font choice, and buttons that apply, remove or close. New text is added to the canvas; in edit
 * mode the panel starts from the selected text and updates it.
 */
public class TextEditorFragment extends Fragment {

    /**
     * The editor that holds the texts on its canvas. A colour of 0 means none was chosen.
     */
    public interface TextEditor {
        void addText(int color, int backColor, Typeface typeface, String text);

        void updateSelectedText(int color, int backColor, Typeface typeface, String text);

        void removeSelectedText();

        void exitTextEditor();

        void editSelectedText();

        int getTextColor();

        int getBackTextColor();

        Typeface getTextTypeface();

        String getText();

        /**
         * Makes a touched text the current one, after deselecting the previous current text.
         */
        void selectText(TextStickerView text);
    }

    private static final String ARG_EDIT = "edit";
    private static final Typeface[] FONTS = {Typeface.DEFAULT, Typeface.SANS_SERIF, Typeface.SERIF, Typeface.MONOSPACE};

    private EditText textField;
    private int textColor;
    private int backColor;
    private Typeface typeface;

    public static TextEditorFragment newInstance(boolean edit) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_EDIT, edit);
        TextEditorFragment fragment = new TextEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_editor, container, false);
        TextEditor editor = (TextEditor) requireActivity();
        boolean edit = requireArguments().getBoolean(ARG_EDIT);
        textField = view.findViewById(R.id.etText);
        if (edit) {
            textField.setText(editor.getText());
            textColor = editor.getTextColor();
            backColor = editor.getBackTextColor();
            typeface = editor.getTextTypeface();
        }
        showChoices();
        LinearLayout textColors = view.findViewById(R.id.llTextColors);
        LinearLayout backColors = view.findViewById(R.id.llBackColors);
        for (int color : AnniCakeApplication.getInstance().getColorPalette()) {
            addChoice(textColors, null, color, v -> textColor = color);
            addChoice(backColors, null, color, v -> backColor = color);
        }
        LinearLayout fonts = view.findViewById(R.id.llFonts);
        for (Typeface font : FONTS) {
            addChoice(fonts, font, Color.TRANSPARENT, v -> typeface = font);
        }
        view.findViewById(R.id.btnDone).setOnClickListener(v -> {
            String text = textField.getText().toString();
            if (edit) {
                editor.updateSelectedText(textColor, backColor, typeface, text);
            } else {
                editor.addText(textColor, backColor, typeface, text);
            }
            editor.exitTextEditor();
        });
        View remove = view.findViewById(R.id.btnRemove);
        remove.setVisibility(edit ? View.VISIBLE : View.GONE);
        remove.setOnClickListener(v -> {
            editor.removeSelectedText();
            editor.exitTextEditor();
        });
        view.findViewById(R.id.btnClose).setOnClickListener(v -> editor.exitTextEditor());
        return view;
    }

    /**
     * Adds a square to the row: a swatch of the colour, or "Aa" in the font. Tapping it makes the
     * choice and shows it on the text field.
     */
    private void addChoice(LinearLayout row, Typeface font, int color, View.OnClickListener choose) {
        int size = getResources().getDimensionPixelSize(R.dimen.fourtwo);
        TextView choice = new TextView(requireContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(4, 4, 4, 4);
        choice.setLayoutParams(params);
        choice.setBackgroundColor(color);
        if (font != null) {
            choice.setText("Aa");
            choice.setTypeface(font);
            choice.setTextColor(Color.WHITE);
            choice.setGravity(Gravity.CENTER);
        }
        choice.setOnClickListener(v -> {
            choose.onClick(v);
            showChoices();
        });
        row.addView(choice);
    }

    private void showChoices() {
        textField.setTextColor(textColor == 0 ? Color.WHITE : textColor);
        textField.setBackgroundColor(backColor);
        textField.setTypeface(typeface);
    }
}
