package com.quavetia.welfare.activity

class ExchangeActivity : BaseActivity()
