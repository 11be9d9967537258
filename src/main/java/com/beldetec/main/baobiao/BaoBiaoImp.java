package com.beldetec.main.baobiao;

import java.util.List;

public interface BaoBiaoImp {
    /**
     * The first argument receives the activity's current report type constant, not a page number.
     */
    void onDataChanged(int page,List<BaoBiaoBean> list);
    void onMileageDataChanged(double oiluse,double oilprice,double oilWorkTime);
}
