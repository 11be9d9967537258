package com.beldetec.main.baobiao;

import java.util.List;

public interface BaoBiaoImp {
    /**
     * The first argument receives the activity's current report type constant.
     */
    void onDataChanged(int type,List<BaoBiaoBean> list);
    void onMileageDataChanged(double oiluse,double oilprice,double corr);
}
