package com.talvitec.engine;

/** Visits each option of an EngineOptions set by its kind. */
public interface OptionVisitor {
    void visit(ChoiceOption option);

    void visit(IntegerOption option);

    void visit(DecimalOption option);
}
