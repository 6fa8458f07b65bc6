package com.talvitec.model.system;

import com.talvitec.model.Translator;

/** A Translator that leaves every name as it is. */
public class EmptyTranslator implements Translator {
}
