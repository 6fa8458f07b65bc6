package com.talvitec.model.core2;

/** Inserts a template at the end of the document (or of the given parent node). */
public class InsertTemplateCommand implements Command {
    private final Document document;
    private final Node parent;
    private final Template template;

    public InsertTemplateCommand(Document document, Element parent, Template template) {
        this.document = document;
        this.parent = parent instanceof Document ? (Node) parent : document;
        this.template = template;
    }

    @Override
    public void execute() {
        parent.insert(template, null);
    }

    @Override
    public void undo() {
        parent.remove(template);
    }

    @Override
    public Element getModifiedElement() {
        return template;
    }
}
