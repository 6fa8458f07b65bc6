package com.talvitec.model.core2;

/** Inserts a template at the end of the document (or of the given parent node). */
public class InsertTemplateCommand extends InsertNodeCommand {
    public InsertTemplateCommand(Document document, Element parent, Template template) {
        super(parent instanceof Document ? (Node) parent : document, template);
    }
}
