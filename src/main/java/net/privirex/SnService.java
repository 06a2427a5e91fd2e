/*
 * Takes serial number updates as a list of SerialNumber records and answers whether a course, or
 * any product, has one. checkSN reports its result later through OnCheckListener rather than as a
 * return value.
 */
package net.privirex;

import java.util.List;

import net.privirex.model.Course;
import net.privirex.model.SerialNumber;

/**
 * 
 * .
 * 序列号管理
 *
 */
public interface SnService {
    void updateSN(List<SerialNumber> serialNumbers);
    
    /**
     * .
     * 不需要核验时，如果没有产品，返回 -1， 有产品返回 有效期. 0表示永久
     */
    int hasSN(Course course);
    
    /**
     * 
     * .
     * 检查是否有某产品序列号
     */
    boolean hasSN();
    
    public static interface OnCheckListener {
        void onChecked(boolean num);
    }
    /**
     * 
     * .
     * 用户请求核验产品的序列号
     */
    void checkSN(Course course, OnCheckListener listener);
    
}
