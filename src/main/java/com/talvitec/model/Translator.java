package com.talvitec.model;

/** Maps a model's names to the names shown for them (none of its own members are used yet). */
public interface Translator {
}
