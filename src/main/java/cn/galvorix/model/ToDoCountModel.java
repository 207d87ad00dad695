/*
 * Holds a message count and an add flag. The no-argument constructor leaves them at 0 and false,
 * and the setters overwrite them without checks.
 */
package cn.galvorix.model;

/**
 * 统计 系统消息
 */

public class ToDoCountModel {

    private int m_count;
    private boolean m_isAdd;

    public ToDoCountModel() {

    }

    public ToDoCountModel(int count, boolean isAdd) {
        this.m_count = count;
        this.m_isAdd = isAdd;
    }

    public int getCount() {
        return m_count;
    }

    public void setCount(int count) {
        this.m_count = count;
    }

    public boolean isAdd() {
        return m_isAdd;
    }

    public void setIsAdd(boolean isAdd) {
        this.m_isAdd = isAdd;
    }
}
