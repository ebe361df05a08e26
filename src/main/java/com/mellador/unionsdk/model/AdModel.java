/*
 * Holds one loaded third-party ad object with its price and base price.
 */
package com.mellador.unionsdk.model;

public class AdModel {
    public int price;
    public int basePrice;
    public Object thirdPartAd;
}
