package com.quaralia.app.project.bean;

/** One entry of the user's cached service application list (getapplicationlist). */
public class ServiceApplicationListBean {
}
