/*
 * Sizes and places the two page views of a dual-pane fixed layout and the bookmark icons beside
 * them, inside a screen rectangle. layoutAnnotationViews computes a fit scale for each page from
 * its viewport, sizes the frames and web views, and then calls positionSignet with the fitted page
 * widths so the icons line up with the page edges. postPositioning only queues a RectTask on the
 * host activity's UI thread. All views come from the panel returned by the session's stream
 * tracker, so every step does nothing while that panel is null.
 */
package fr.cynenex.codex.gadgets.lecture.fixedLayout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import fr.cynenex.codex.CodexUtils;
import fr.cynenex.codex.DrawableRes;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.gadgets.GadgetManager2;
import fr.cynenex.codex.gadgets.lecture.dynamiqueLayout.PageWebView;
import fr.cynenex.codex.gadgets.signet.ImageSignetsFlipperGadget;

/**
 * Handles the size and position of the fixed-layout pages
 * and of the bookmark icons.
 */
public class FixedLayoutPositioner {

    /**
     * Post a layout task to the main thread
     */
    public static void postPositioning(RectF surface, boolean landscape, boolean multi) {
        // View sizes and positions may only be changed on the UI thread, so the surface rectangle
        // is handed to a RectTask and queued there rather than applied directly.
        SessionState.getInstance().hostActivity.runOnUiThread(new RectTask(surface));
    }

    /**
     * Reposition the bookmark icons next to the pages
     *
     * @param bounds Screen rectangle available to the reader
     */
    private static void positionSignet(RectF bounds, double paneLeftW, double paneRightW) {
        SessionState app = SessionState.getInstance();

        //récupérer les signets et les drapeaux des signets
        GadgetManager2 gestionnaire = SessionState.getInstance().streamTracker.getPanel();
        // With no panel there are no icons to move, so the method returns without effect.
        if (gestionnaire != null) {
            ImageView bookmarkR = gestionnaire.getLeftInactiveBookmark();//flipper
            ImageView leftbookmark = gestionnaire.getRightBookmarkIcon();//flipper
            ImageSignetsFlipperGadget bookmarkTable = gestionnaire.getBookmarkTable();//signets
            // The active bookmark bitmap is decoded only to read its width, so the right-hand
            // icons can end at the right page edge.
            Bitmap bm2 = BitmapFactory.decodeResource(app.hostActivity.getResources(), DrawableRes.signet_actif);
            // Both pages meet at the centre of the bounds, so the left icons go at the left edge
            // of the left page and the right icons end at the right edge of the right page; e.g.
            // width 1000, paneLeftW 400, paneRightW 400, bitmap 40 gives leftPos 100 and rightPos
            // 860.
            float leftPos = (float) (bounds.width() / 2 - paneLeftW);
            float rightPos = (float) (bounds.width() / 2 + paneRightW) - bm2.getWidth();
            bookmarkR.setX(bounds.left + leftPos);
            // All four icons share one vertical offset, 50 divided by the inverse density scale,
            // measured from the top of the bounds.
            bookmarkR.setY(bounds.top + (50 / CodexUtils.getInverseDensityScale(app.hostActivity)));
            bookmarkTable.getLeftFlipper().setX(bounds.left + leftPos);
            bookmarkTable.getLeftFlipper().setY(bounds.top + (50 / CodexUtils.getInverseDensityScale(app.hostActivity)));
            leftbookmark.setX(bounds.left + rightPos);
            leftbookmark.setY(bounds.top + (50 / CodexUtils.getInverseDensityScale(app.hostActivity)));
            bookmarkTable.getRightFlipper().setX(bounds.left + rightPos);
            bookmarkTable.getRightFlipper().setY(bounds.top + (50 / CodexUtils.getInverseDensityScale(app.hostActivity)));
        }
    }

    /**
     * Positionne les éléments du layout d'annotations
     */
    static void layoutAnnotationViews(RectF positions) {
        SessionState app = SessionState.getInstance();

        //Récuprer les différents éléments
        GadgetManager2 gestionnaire = SessionState.getInstance().streamTracker.getPanel();
        // Nothing is laid out while the panel is missing.
        if (gestionnaire != null) {
            // Only the dual-pane case is handled; in any other mode the views keep their current
            // size and place.
            boolean orientation = gestionnaire.getLectureController().isDualPane();
            if (orientation) {
                //calculer la taille de l'écran et appliquer la dimension au viewer
                CustomFrameLayoutLeft leftCustWevPaR = gestionnaire.getLeftFrame();
                CustomFrameLayoutRight rightCustWevPaR = gestionnaire.getRightFrame();
                PageWebView pageLeftView = gestionnaire.getLectureController().getLeftWebView();
                PageWebView pageRightView = gestionnaire.getLectureController().getRightWebView();
                LinearLayout rlFixedLayout = gestionnaire.getFixedLayout();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // The fixed layout is offset to the rectangle's top-left corner, pushed 5 pixels
                // lower.
                params.setMargins((int) positions.left, (int) positions.top + 5, 0, 0);
                rlFixedLayout.setLayoutParams(params);

                //calculer l'annotation de la moitié
                float annotationWidth = (positions.width()) / 2;

                // Each page frame gets half the rectangle's width, and its height loses the same
                // 50-divided-by-inverse-density offset that places the bookmark icons.
                float annotationHeight = (positions.height()) - (50 / CodexUtils.getInverseDensityScale(app.hostActivity));

                // Taking the smaller of the width and height ratios fits the whole page while
                // keeping its aspect; e.g. a 500x700 cell and a 600x800 viewport give min(0.833,
                // 0.875) = 0.833, so the page becomes about 500x667.
                double paperRatio = Math.min(annotationWidth / pageLeftView.getViewport().x, annotationHeight / pageLeftView.getViewport().y);
                double paperRatioR = Math.min(annotationWidth / pageRightView.getViewport().x, annotationHeight / pageRightView.getViewport().y);
                //ajuster le layout

                double paneLeftW = (double) pageLeftView.getViewport().x * paperRatio;
                double paneLeftH = (double) pageLeftView.getViewport().y * paperRatio;
                double paneRightW = (double) pageRightView.getViewport().x * paperRatioR;
                double paneRightH = (double) pageRightView.getViewport().y * paperRatioR;


                //ajuster la taille de la vue
                leftCustWevPaR.getLayoutParams().width = (int) annotationWidth;
                // The frames fill the whole half cell, while the web views inside them get the
                // fitted page size, which can be smaller on one axis.
                leftCustWevPaR.getLayoutParams().height = (int) annotationHeight;
                rightCustWevPaR.getLayoutParams().width = (int) annotationWidth;
                rightCustWevPaR.getLayoutParams().height = (int) annotationHeight;
                pageLeftView.getLayoutParams().width = (int) paneLeftW;
                pageLeftView.getLayoutParams().height = (int) paneLeftH;
                pageRightView.getLayoutParams().width = (int) paneRightW;
                pageRightView.getLayoutParams().height = (int) paneRightH;


                //ajuster la position des signets
                positionSignet(positions, paneLeftW, paneRightW);
                //ajust position/dimension layout polygon

                pageLeftView.baseScale = paneLeftH;
                // Both page views receive the same set of values: the two fitted heights, the two
                // scale ratios and the current Y of each page view.
                pageLeftView.widthRatio = paneRightH;
                pageLeftView.leftRatio = paperRatio;
                pageLeftView.heightRatio = paperRatioR;
                pageLeftView.topRatio = pageLeftView.getY();
                pageLeftView.scale = pageRightView.getY();
                pageRightView.baseScale = paneLeftH;
                pageRightView.widthRatio = paneRightH;
                pageRightView.leftRatio = paperRatio;
                pageRightView.heightRatio = paperRatioR;
                pageRightView.topRatio = pageLeftView.getY();
                pageRightView.scale = pageRightView.getY();

                // The layout margins are applied once more after the views have been resized.
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params2.setMargins((int) positions.left, (int) positions.top + 5, 0, 0);
                rlFixedLayout.setLayoutParams(params2);
            }
        }
    }
}
