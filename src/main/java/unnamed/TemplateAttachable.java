package unnamed;

import com.talvitec.model.core2.Document;

/** Something that follows the templates of a document shown in a drawing editor. */
public interface TemplateAttachable {

    void attachTemplate(TemplateDrawingEditor drawingEditor, TemplateElementKind elementKind, Document document);

    void attachLscTemplate(LscDrawingEditor drawingEditor, LscElementKind elementKind, Document document);

    void detachTemplate(Document document);

    void detachLscTemplate(Document document);
}
