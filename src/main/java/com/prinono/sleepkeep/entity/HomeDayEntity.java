/*
 * One row of a multi-type list. itemType picks the row's layout. The row carries a SleepReportRes
 * given to the constructor, or an AfVO and a Boxplot4day set afterwards.
 */
package com.prinono.sleepkeep.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class HomeDayEntity implements MultiItemEntity {

    private int itemType;

    private AfVO mAfVO;
    private Boxplot4day mBoxplot4day;
    private SleepReportRes mSleepReportRes;

    public HomeDayEntity(int itemType) {
        this.itemType = itemType;
    }

    public HomeDayEntity(int itemType, SleepReportRes res) {
        this.itemType = itemType;
        this.mSleepReportRes = res;
    }

    public AfVO getAfVO() {
        return mAfVO;
    }

    public void setAfVO(AfVO afVO) {
        mAfVO = afVO;
    }

    public Boxplot4day getBoxplot4day() {
        return mBoxplot4day;
    }

    public void setBoxplot4day(Boxplot4day boxplot4day) {
        mBoxplot4day = boxplot4day;
    }

    /**
     * There is no setter, so the report comes only from the two-argument constructor and otherwise
     * stays null.
     */
    public SleepReportRes getSleepReportRes() {
        return mSleepReportRes;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
