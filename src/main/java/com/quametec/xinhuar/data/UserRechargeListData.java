package com.quametec.xinhuar.data;

import lombok.Getter;
import lombok.Setter;

/**
 * One purchase: price in fen, the product id, the coins it gave.
 */
@Getter
@Setter
public class UserRechargeListData {
    private int price;
    private int productId;
    private int coin;
}
