package app.ui;

/**
 * Receives the presses and changes of a Button or ChoiceButton.
 */
public interface ButtonListener {

    /**
     * @param source the item pressed or changed.
     * @param keyCode the key that did it; 256 is select.
     */
    void onButtonPressed(Button source, int keyCode);
}
