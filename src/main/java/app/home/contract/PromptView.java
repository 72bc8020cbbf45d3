package app.home.contract;

/**
 * showPrompt carries the login id, the phone and face flags and the phone number. Input and
 * confirm are separate events.
 */
public interface PromptView {
    void onInput(String msg);

    void showPrompt(String loginId, boolean isPhone, boolean isFace, String phone);

    void onConfirm();
}
