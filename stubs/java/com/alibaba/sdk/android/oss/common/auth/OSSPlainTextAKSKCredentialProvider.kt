// Stand-in for the Aliyun OSS SDK (see OSSClient.kt): the key pair, unused by the local store.
package com.alibaba.sdk.android.oss.common.auth

class OSSPlainTextAKSKCredentialProvider(val accessKeyId: String, val accessKeySecret: String)
