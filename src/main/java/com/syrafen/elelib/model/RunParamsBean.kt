package com.syrafen.elelib.model

import com.bugull.okstream.pojo.SerialData

/**
 * 运行参数指令
 * @param datas ByteArray
 */
class RunParamsBean(private val datas: ByteArray) : SerialData(datas)
