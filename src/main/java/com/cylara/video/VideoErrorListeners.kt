package com.cylara.video
