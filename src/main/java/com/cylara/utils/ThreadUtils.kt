package com.cylara.utils
