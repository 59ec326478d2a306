package com.syrafen.elelib.model

import com.bugull.okstream.pojo.SerialData

/**
 * 模式指令
 * @param datas ByteArray
 */
class ModeBean(private val datas: ByteArray) : SerialData(datas)
