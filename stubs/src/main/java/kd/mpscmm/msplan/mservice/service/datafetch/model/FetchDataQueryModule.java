// Stand-in for the planning app's data-source query module: the entity (mt), the source paths to select (oql),
// the select fields, each written "column(path)", and the filters.
package kd.mpscmm.msplan.mservice.service.datafetch.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class FetchDataQueryModule {
    private String mt;
    private String oql;
    private final List<String> selFields = new ArrayList<>();
    private QFilter[] qFilters = new QFilter[0];

    public String getMt() {
        return mt;
    }

    public void setMt(String mt) {
        this.mt = mt;
    }

    public String getOql() {
        return oql;
    }

    public void setOql(String oql) {
        this.oql = oql;
    }

    public List<String> getSelFields() {
        return selFields;
    }

    public QFilter[] getqFilters() {
        return qFilters;
    }

    public void setqFilters(QFilter[] qFilters) {
        this.qFilters = qFilters;
    }
}
