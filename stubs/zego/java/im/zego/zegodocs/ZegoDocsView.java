// Stand-in for the ZEGO docs SDK (im.zego.zegodocs): the document view, a plain renderer that knows its file, page and step and draws them.
package im.zego.zegodocs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;

import java.io.File;

/**
 * Shows one document file: a page-shaped sheet labelled with the file, page and step. Pages and
 * steps count from 1. The view learns the file's pages as it is flipped through them: getPageCount
 * is the highest page shown so far. A click on a loaded document moves it on one step; the sheet has
 * no click animations of its own, so the animation listener is kept but not called. Every answer
 * reaches its listener on the main thread.
 */
public class ZegoDocsView extends View {
    /**
     * loadFile's error code before ZegoDocsViewManager.init.
     */
    public static final int ERROR_NOT_INITIALIZED = 2000001;
    /**
     * loadFile's error code for an empty file id.
     */
    public static final int ERROR_FILE_ID = 2000002;

    /**
     * Page shape: a 16:9 slide.
     */
    private static final int PAGE_WIDTH = 1280;
    private static final int PAGE_HEIGHT = 720;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint pagePaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private IZegoDocsViewAnimationListener animationListener;
    private IZegoDocsViewCurrentStepChangeListener stepChangeListener;

    private String fileId;
    private int pageCount;
    private int currentPage;
    private int currentStep;
    private String lastAnimation;

    public ZegoDocsView(Context context) {
        this(context, null);
    }

    public ZegoDocsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZegoDocsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pagePaint.setColor(Color.WHITE);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(32f);
    }

    public void setAnimationListener(IZegoDocsViewAnimationListener listener) {
        this.animationListener = listener;
    }

    public void setStepChangeListener(IZegoDocsViewCurrentStepChangeListener listener) {
        this.stepChangeListener = listener;
    }

    /**
     * Opens the file at page 1, step 1.
     */
    public void loadFile(String fileId, String authKey, IZegoDocsViewLoadListener listener) {
        int code;
        if (ZegoDocsViewManager.getInstance().getConfig() == null) {
            code = ERROR_NOT_INITIALIZED;
        } else if (fileId == null || fileId.isEmpty()) {
            code = ERROR_FILE_ID;
        } else {
            this.fileId = fileId;
            pageCount = 1;
            currentPage = 1;
            currentStep = 1;
            lastAnimation = null;
            invalidate();
            code = 0;
        }
        if (listener != null) {
            final int result = code;
            mainHandler.post(() -> listener.onLoadFile(result));
        }
    }

    public void unloadFile() {
        fileId = null;
        pageCount = 0;
        currentPage = 0;
        currentStep = 0;
        lastAnimation = null;
        invalidate();
    }

    /**
     * Empties the SDK's cache folder.
     */
    public void clearCache() {
        ZegoDocsViewConfig config = ZegoDocsViewManager.getInstance().getConfig();
        if (config == null || config.cacheFolder == null) {
            return;
        }
        File[] files = new File(config.cacheFolder).listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    /**
     * Goes to the page and step; result false when no file is open or the page is below 1.
     */
    public void flipPage(int page, int step, IZegoDocsViewScrollCompleteListener listener) {
        boolean result = fileId != null && page >= 1;
        if (result) {
            currentPage = page;
            currentStep = step;
            pageCount = Math.max(pageCount, page);
            lastAnimation = null;
            invalidate();
            notifyChanged(false);
        }
        if (listener != null) {
            mainHandler.post(() -> listener.onScrollComplete(result));
        }
    }

    /**
     * Plays an animation another view reported through its animation listener.
     */
    public void playAnimation(String animationInfo) {
        if (fileId == null) {
            return;
        }
        lastAnimation = animationInfo;
        invalidate();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * The part of the view the page covers: the 16:9 page fitted into the view, or the page's own
     * size while the view has none.
     */
    public Size getVisibleSize() {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return new Size(PAGE_WIDTH, PAGE_HEIGHT);
        }
        if ((long) width * PAGE_HEIGHT > (long) height * PAGE_WIDTH) {
            return new Size(height * PAGE_WIDTH / PAGE_HEIGHT, height);
        }
        return new Size(width, width * PAGE_HEIGHT / PAGE_WIDTH);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (fileId != null) {
            currentStep++;
            invalidate();
            notifyChanged(true);
            return true;
        }
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fileId == null) {
            return;
        }
        Size size = getVisibleSize();
        float left = (getWidth() - size.getWidth()) / 2f;
        float top = (getHeight() - size.getHeight()) / 2f;
        canvas.drawRect(left, top, left + size.getWidth(), top + size.getHeight(), pagePaint);
        float x = left + 24f;
        float y = top + 48f;
        canvas.drawText(fileId, x, y, textPaint);
        canvas.drawText("page " + currentPage + " / step " + currentStep, x, y + 44f, textPaint);
        if (lastAnimation != null) {
            canvas.drawText(lastAnimation, x, y + 88f, textPaint);
        }
    }

    private void notifyChanged(boolean byClick) {
        IZegoDocsViewCurrentStepChangeListener listener = stepChangeListener;
        if (listener == null) {
            return;
        }
        mainHandler.post(() -> {
            listener.onChanged();
            if (byClick) {
                listener.onStepChangeForClick();
            }
        });
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
