package com.solroria.videoadvertising.common
