package com.quatetra.bestreamfivezerotvboxapp.activity

//内购
class APPInPurchaseActivity: BaseActivity() {

}
