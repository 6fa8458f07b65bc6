package com.talvitec.model.core2.lsc;

/** Drawing constants of the LSC editor (none of its own yet beyond Constants). */
public interface LscConstants {
}
