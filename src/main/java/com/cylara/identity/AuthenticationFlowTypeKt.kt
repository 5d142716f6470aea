package com.cylara.identity
