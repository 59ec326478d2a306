package com.syrafen.elelib.model

import com.bugull.okstream.pojo.SerialData

/**
 * 执行指令
 * @param datas ByteArray
 */
class ExecBean(private val datas: ByteArray) : SerialData(datas)
