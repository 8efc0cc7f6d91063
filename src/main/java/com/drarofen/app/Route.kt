package com.drarofen.app

/** Navigation destinations. */
enum class Route { SignIn, Register, Home, Book, Appointments, Photos, Profile, Apply, Clinic }
