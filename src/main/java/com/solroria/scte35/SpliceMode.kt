/*
 * Lists three splice modes: program, component and immediate.
 */
package com.solroria.scte35

enum class SpliceMode{
    Program,
    Component,
    Immediate
}
