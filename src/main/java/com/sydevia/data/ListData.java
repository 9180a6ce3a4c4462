/*
 * Generic so one holder serves every item type; list stays null when the parsed reply has no list
 * field.
 */
package com.sydevia.data;

import java.util.List;

/**
 * One page of a list from the cloud disk: the items and whether it is the last page.
 */
public class ListData<T> {
    public List<T> list;
    public boolean endPage;

    public List<T> getList() {
        return list;
    }

    public boolean isEndPage() {
        return endPage;
    }
}
