package fr.cynenex.codex.gadgets.lecture;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

// La classe GlobalLecture hérite de RelativeLayout, un layout propre à android qui definit des containeurs pour des widgets et dispose ces widgets
// en cohérence avec les relations entre eux.

public class GlobalLecture extends RelativeLayout {

    /**
     * Only the XML inflation constructor exists, so this layout is created from a layout file.
     */
    public GlobalLecture(Context context, AttributeSet attrs) { super(context, attrs); }
}
