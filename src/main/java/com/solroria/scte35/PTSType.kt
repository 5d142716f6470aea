package com.solroria.scte35
