package com.quavetia.welfare.activity

class SchoolActivity : BaseActivity()
