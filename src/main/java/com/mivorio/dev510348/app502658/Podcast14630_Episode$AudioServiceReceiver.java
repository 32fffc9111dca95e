package com.mivorio.dev510348.app502658;
