/*
 * Collects the unit products chosen for one booking date and totals their hours, price and tax.
 * Products are matched by commodity id, and null products or products with an empty id are ignored
 * on adding. addOrReplaceProduct stores the caller's object itself. addProduct stores a clone, or
 * passes this item's date to the existing entry when the id is already present.
 */
package com.braletor.blockchains.bclwallet.model.newmodels;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookUnitItemInfo implements Serializable{
    public long date;
    public int totalDateCount;
    public int dateIndex;


    public List<UnitProduct> selectedUnitProducts = new ArrayList<>();

    /**
     * Adds up the sizes of the negative hour values; for example -2, 3 and -1 give 3 here, and
     * getLateHours gives 3 for the same list.
     */
    public int getAdvanceHours() {
        int hours = 0;
        for (UnitProduct unitProduct : selectedUnitProducts) {
            int time = unitProduct.getAdvanceOrLateHours();
            if (time < 0) {
                hours += Math.abs(time);
            }
        }

        return hours;
    }

    /**
     * Counts zero and positive values, so each product falls into exactly one of this method and
     * getAdvanceHours.
     */
    public int getLateHours() {
        int hours = 0;
        for (UnitProduct unitProduct : selectedUnitProducts) {
            int time = unitProduct.getAdvanceOrLateHours();
            if (time >= 0) {
                hours += time;
            }
        }

        return hours;
    }

    public boolean hasRoom() {
        int size = selectedUnitProducts.size();
        for (int i = 0; i < size; i++) {
            String category = selectedUnitProducts.get(i).getCommodityCategory();
            // The check is a case-sensitive substring test, so only categories containing "Room"
            // with that capital letter count.
            if (!TextUtils.isEmpty(category) && category.contains("Room")) {
                return true;
            }
        }
        return false;
    }


    public void removeProduct(int index) {
        // Indexes out of range, including negative ones, are ignored and no exception is thrown.
        if (index < 0 || selectedUnitProducts.size() <= index) return;
        selectedUnitProducts.remove(index);
    }

    public double getTotalMoney() {
        double totalMoney = 0;
        int size = selectedUnitProducts.size();
        for (int i = 0; i < size; i++) {
            totalMoney += selectedUnitProducts.get(i).getTotalPrice();
        }
        return totalMoney;
    }


    public double getTotalTaxMoney() {
        double tax = 0;
        int size = selectedUnitProducts.size();
        for (int i = 0; i < size; i++) {
            tax += selectedUnitProducts.get(i).getTotalTaxMoney();
        }

        return tax;
    }


    public void addOrReplaceProduct(UnitProduct product) {
        if (product == null || TextUtils.isEmpty(product.getCommodityId())) {
            return;
        }
        int size = selectedUnitProducts.size();
        for (int i = 0; i < size; i++) {
            UnitProduct existSelectedProduct = selectedUnitProducts.get(i);
            if (product.getCommodityId().equals(existSelectedProduct.getCommodityId())) {
                // The old entry is removed and the new one appended, so replacing B in [A, B, C]
                // gives [A, C, B']. The method returns straight away, so the changed list size
                // never affects the loop.
                selectedUnitProducts.remove(existSelectedProduct);
                selectedUnitProducts.add(product);
                return;
            }
        }
        selectedUnitProducts.add(product);
    }

    public void addProduct(UnitProduct product){
        if (product == null || TextUtils.isEmpty(product.getCommodityId())) {
            return;
        }
        try {
            // The clone is kept only when no entry shares its id; if cloning fails, the error is
            // printed and nothing is added.
            UnitProduct newProduct = (UnitProduct) product.clone();

            int size = selectedUnitProducts.size();
            for (int i = 0; i < size; i++) {
                UnitProduct existSelectedProduct = selectedUnitProducts.get(i);
                //has same product, add the date to it
                if (newProduct.getCommodityId().equals(existSelectedProduct.getCommodityId())) {
                    // The existing entry gets this item's date and the clone is dropped.
                    existSelectedProduct.add(date);
                    return;
                }
            }
            //no same product, add a new one.
            newProduct.add(date);
            selectedUnitProducts.add(newProduct);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

    }
}
