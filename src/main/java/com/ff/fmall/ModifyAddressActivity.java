package com.ff.fmall;

/**
 * 修改收货地址: AddAddressActivity opened with flag "2" and the address under "data".
 */
public class ModifyAddressActivity extends AddAddressActivity {
}
