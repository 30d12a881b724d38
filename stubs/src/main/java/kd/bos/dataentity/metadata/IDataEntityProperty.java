// Stand-in for the host platform's entity property: a named field of an entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    /** Display caption of the field (the name when none is given). */
    default String getCaption() {
        return getName();
    }

    /** Kind of the field: a basic type (text, long, int, date, bool, decimal), an entity name for a reference, or "entry". */
    default String getType() {
        return "text";
    }
}
