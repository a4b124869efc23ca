// Stand-in for ColorPicker's ColorPickerDialog (wang.relish.colorpicker): a small working colour dialog built
// in code: a preview swatch, R/G/B seek bars, a hex field when enabled, and an OK button that hands the picked
// colour to the listener and closes. Written from this project's calls (ColorSeekBar).
package wang.relish.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerDialog extends Dialog {

    public interface OnColorPickedListener {
        void onColorPicked(int color);
    }

    private int color;
    private final SeekBar[] bars = new SeekBar[3];
    private final View swatch;
    private EditText hex;

    private ColorPickerDialog(Context context, int initialColor, boolean hexEnabled, final OnColorPickedListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        color = initialColor;
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        swatch = new View(context);
        root.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 3));
        String[] names = {"R", "G", "B"};
        int[] values = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 3; i++) {
            LinearLayout row = new LinearLayout(context);
            TextView label = new TextView(context);
            label.setText(names[i]);
            row.addView(label);
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            bars[i].setProgress(values[i]);
            bars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only red, green and blue change here, through three bars, and the alpha
                    // stays as it was in the starting colour. The library's dialog picks from a
                    // hue and saturation panel instead of RGB bars.
                    color = Color.argb(Color.alpha(color), bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
                    update();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            row.addView(bars[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            root.addView(row);
        }
        if (hexEnabled) {
            hex = new EditText(context);
            hex.setSingleLine(true);
            hex.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() != 6) return;
                    try {
                        int c = Color.parseColor("#" + s);
                        bars[0].setProgress(Color.red(c));
                        bars[1].setProgress(Color.green(c));
                        bars[2].setProgress(Color.blue(c));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            });
            root.addView(hex);
        }
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onColorPicked(color);
                dismiss();
            }
        });
        root.addView(ok);
        setContentView(root);
        update();
    }

    private void update() {
        swatch.setBackgroundColor(color);
        String text = String.format("%06X", color & 0xFFFFFF);
        if (hex != null && !text.equalsIgnoreCase(hex.getText().toString())) hex.setText(text);
    }

    public static class Builder {
        private final Context context;
        private final int initialColor;
        private boolean hexValueEnabled;
        private OnColorPickedListener listener;

        public Builder(Context context, int initialColor) {
            this.context = context;
            this.initialColor = initialColor;
        }

        public Builder setHexValueEnabled(boolean enabled) {
            hexValueEnabled = enabled;
            return this;
        }

        public Builder setOnColorPickedListener(OnColorPickedListener listener) {
            this.listener = listener;
            return this;
        }

        public ColorPickerDialog build() {
            return new ColorPickerDialog(context, initialColor, hexValueEnabled, listener);
        }
    }
}
