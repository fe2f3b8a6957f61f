/*
 * Callback contract for saving a number with a selection and checking a number.
 */
package com.elvitor.MazdaClubForSale.cmd;

public interface UserSaveListener {
    void save(String number,int select);
    boolean yanzheng(String number);
}
