package app.ui;

import platforms.text.TextLayout;

import java.util.Vector;

/**
 * A choice entry (the volume slider): its caption and the selected one of its options. Pressing it
 * steps to the next option, after the last back to the first, and reports the change.
 */
public class ChoiceButton extends Button {

    private Vector options = new Vector();
    private int selected = 0;

    public ChoiceButton(String caption, TextLayout font) {
        super(caption, font);
    }

    public final void addOption(String label) {
        options.addElement(label);
    }

    /**
     * Shows the option given without reporting it.
     */
    public final void select(int index) {
        this.selected = index;
    }

    public final int getSelected() {
        return selected;
    }

    public final void handleKey(int keyCode) {
        if (keyCode == 256 && enabled) {
            // Wraps after the last option: with 3 options, 2 steps to 0. At least one option must
            // be added before a press, since a size of 0 divides by zero.
            selected = (selected + 1) % options.size();

            // Unlike Button, there is no null check here. A listener must be set before an enabled
            // ChoiceButton is pressed.
            listener.onButtonPressed(this, keyCode);
        }
    }

    final String getText() {
        // The two-space separator must match the one getWidth measures, or the packed width will
        // not fit the caption.
        return caption + "  " + options.elementAt(selected);
    }

    /**
     * The widest option is measured, so the menu keeps its size when the choice changes.
     */
    final int getWidth() {
        int width = 0;

        for (int i = 0; i < options.size(); i++) {
            int optionWidth = font.getStringWidth(caption + "  " + options.elementAt(i));

            if (optionWidth > width) {
                width = optionWidth;
            }
        }
        return width;
    }
}
