package com.talvitec.model.core2.lsc;

import java.awt.Color;

/** Drawing constants of the LSC editor and its pictures. */
public interface LscConstants {
    Color LSC_BOX_COL = new Color(0xa6, 0xc8, 0xf0);
    Color LSC_CONDITION_COL = new Color(0xff, 0xf0, 0xb0);
    Color LSC_UPDATE_COL = new Color(0xd8, 0xf0, 0xd0);
    Color LSC_LINE_COL = Color.DARK_GRAY;
    // Size of an instance's name box; an update box has the same width.
    int LSC_BOX_W = 80;
    int LSC_BOX_H = 24;
}
