package app.home.contract;

/**
 * showPrompt carries the start and end flags together with the content. Input and confirm are
 * separate events.
 */
public interface PromptView {
    void onInput(String content);

    void showPrompt(String title, boolean isStart, boolean isEnd, String content);

    void onConfirm();
}
