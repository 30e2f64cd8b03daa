package app.ui.widget;

/** Told the x offset of an EdgeTranslateAnimation on every frame. */
public interface TranslateProgressListener {
    void onProgress(float progress);
}
