/*
 * Standard field names of the MRP data sources.
 */
package kd.mmc.mrp.model.enums;

/**
 * Holds constants only; the nested enum maps each standard demand column to its lower-case field
 * key.
 */
public class DefaultField {

    /** Standard columns of a requirement (demand) data source. */
    public enum RequireField {
        /**
         * Each constant's name is its key in upper case, so name().toLowerCase() equals getName()
         * for every constant here.
         */
        BILLID("billid"),
        BILLENTRYID("billentryid"),
        BILLENTRYSEQ("billentryseq"),
        BILLNUMBER("billnumber"),
        MATERIAL("material"),
        BASEUNIT("baseunit"),
        QTY("qty"),
        DATE("date"),
        PRODUCTIONORGUNIT("productionorgunit"),
        ENTRYENTITYBILLTYPE("entryentitybilltype"),
        CONFIGUREDCODE("configuredcode"),
        TRACKNUMBER("tracknumber"),
        MATERIALFLEXPROPS("materialflexprops"),
        WAREHOUSE("warehouse"),
        PLANSCOPE("planscope"),
        PROJECTNUMBER("projectnumber");

        private final String name;

        RequireField(String name) {
            this.name = name;
        }

        /**
         * Returns the key passed to the constructor; for example, QTY gives "qty", while name()
         * would give "QTY".
         */
        public String getName() {
            return name;
        }
    }
}
