package com.talvitec.model.core2;

/** Values of a query check. */
public final class QueryValue {
    /** Outcome of a check, in the order of the verifier's status texts and icons. */
    public enum Status {
        Satisfied, MaybeSatisfied, MaybeNotSatisfied, NotSatisfied, Unchecked
    }

    private QueryValue() {
    }
}
