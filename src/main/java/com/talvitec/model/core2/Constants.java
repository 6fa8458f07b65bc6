package com.talvitec.model.core2;

import java.awt.Color;

/** Drawing constants shared by the editors and simulators. */
public interface Constants {
    Color SELECTED_COL = new Color(0x3c, 0x78, 0xd8);
    Color PROCESS_FILL_COL = Color.WHITE;
    int GRIDMIN = 8;
}
